/*
 * Shows a non-cancelable fingerprint prompt and runs one system fingerprint authentication while
 * the dialog is resumed. onAttach records the host context and, if it implements
 * FingerprintListener, the listener. onCreateView builds the FingerprintController around the icon
 * and label views. onResume starts authentication with the crypto object from FingerprintKey, and
 * onPause, onError and dismiss cancel it through the controller's CancelSignal. A successful match
 * reports to the listener and removes the fragment. If the key is no longer available, the
 * listener is told the fingerprint changed and the dialog closes.
 */
package app.auth;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class FingerprintDialogFragment extends BaseDialogFragment implements FingerprintController.Callback {

  /**
   * Built in onCreateView only to create the FingerprintSupport that the controller shares.
   */
  private FingerprintController.Builder fingerprintBuilder;
  private FingerprintController fingerprintController;
  /**
   * Created on the first interactive resume and kept afterwards; with setRetainInstance it also
   * survives configuration changes.
   */
  private FingerprintSupport.CryptoHolder crypto;

  private Button cancelButton;
  private View howToView;
  private Context context;
  private FingerprintListener listener;

  /**
   * Only STATE_PROMPT switches the button to the password text and shows the how-to view; any
   * other value leaves the layout's defaults.
   */
  public int state = FingerprintMode.STATE_PROMPT;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setRetainInstance(true);
    // The fragment flag and the dialog flag are both cleared, so back presses and outside touches
    // do not close the prompt; only the button or a result does.
    cancelable = false;

    if (dialog != null) dialog.setCancelable(false);
    // onAttach runs before onCreate, so context already holds the host at this point.
    if (context instanceof ThemeMarker) {
      setDialogTheme(android.R.style.Theme_Material_Light_Dialog);
    } else {
      setDialogTheme(android.R.style.Theme_Material_Light_Dialog_NoActionBar);
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // This relies on the dialog already existing by the time the view is created.
    dialog.setTitle(getString(R.string.dialog_title_fingerprint));

    View view = inflater.inflate(R.layout.dialog_fingerprint, container, false);
    cancelButton = view.findViewById(R.id.button_cancel);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Goes through this class's dismiss, so any running authentication is cancelled before the
        // fragment is removed.
        dismiss();
      }
    });

    howToView = view.findViewById(R.id.how_to_view);

    fingerprintBuilder = new FingerprintController.Builder(new FingerprintSupport(context));
    fingerprintController = new FingerprintController(fingerprintBuilder.support,
                                    (ImageView) view.findViewById(R.id.fingerprint_icon),
                                    (TextView) view.findViewById(R.id.text_fingerprint_label),
                                    context,
                                    this);

    if (state == FingerprintMode.STATE_PROMPT) {
      cancelButton.setText(R.string.use_password);
      howToView.setVisibility(View.VISIBLE);
    }

    return view;
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Installed after the view exists so key events reach KeyListener instead of the default
    // dialog handling.
    dialog.setOnKeyListener(new KeyListener(this));
  }

  @Override
  public final void onResume() {
    super.onResume();

    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    // When the screen is not interactive, no authentication is started; the next resume tries
    // again.
    if (!powerManager.isInteractive()) {
      return;
    }

    // Checked on every resume, so a key that was invalidated while paused is caught here before
    // any attempt is made.
    if (FingerprintKey.isAvailable()) {
      if (crypto == null) {
        crypto = new FingerprintSupport.CryptoHolder(FingerprintKey.getCrypto());
      }
    } else {
      if (listener != null) listener.onFingerprintChanged();
      dismiss();
      return;
    }

    // Hardware and enrolment are checked first. Without either, nothing starts and the icon is
    // left unchanged.
    if (state == FingerprintMode.STATE_PROMPT) {
      FingerprintController controller = fingerprintController;
      FingerprintSupport.CryptoHolder holder = crypto;
      if (controller.support.isHardwareDetected() && controller.support.hasEnrolledFingerprints()) {
        controller.cipher = holder.cipher;
        // A fresh signal each time, because onPause cancels and drops the previous one;
        // selfCancelled is reset so it reflects only this attempt.
        controller.cancellationSignal = new CancelSignal();
        controller.selfCancelled = false;
        FingerprintSupport support = controller.support;
        CancelSignal cancelSignal = controller.cancellationSignal;
        // The FingerprintManager call exists only from API 23. On older versions, and on devices
        // without the fingerprint feature, no authentication runs, but the icon below is still
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          Context supportContext = support.context;
          FingerprintManager manager;
          if (supportContext.getPackageManager().hasSystemFeature("android.hardware.fingerprint")) {
            manager = supportContext.getSystemService(FingerprintManager.class);
          } else {
            manager = null;
          }
          if (manager != null) {
            CancellationSignal signal = cancelSignal != null ? (CancellationSignal) cancelSignal.getSignalObject() : null;
            FingerprintManager.CryptoObject cryptoObject;
            // Picks the first non-null primitive in the order cipher, signature, mac. With none of
            // them, authentication runs without a crypto object.
            if (holder != null) {
              if (holder.cipher != null) {
                cryptoObject = new FingerprintManager.CryptoObject(holder.cipher);
              } else if (holder.signature != null) {
                cryptoObject = new FingerprintManager.CryptoObject(holder.signature);
              } else if (holder.mac != null) {
                cryptoObject = new FingerprintManager.CryptoObject(holder.mac);
              } else {
                cryptoObject = null;
              }
            } else {
              cryptoObject = null;
            }
            // Results go to FingerprintAuthCallback, which wraps the controller; the final null
            // handler means callbacks use the system's default thread.
            manager.authenticate(cryptoObject, signal, 0, new FingerprintAuthCallback(controller), null);
          }
        }
        controller.icon.setImageResource(R.drawable.ic_fingerprint);
      }
    }
  }

  @Override
  public final void onPause() {
    super.onPause();

    FingerprintController controller = fingerprintController;
    // The flag is raised before cancelling, so it already reads true while the cancelled attempt
    // winds down.
    controller.selfCancelled = true;
    if (controller.cancellationSignal != null) {
      controller.cancellationSignal.cancel();
      controller.cancellationSignal = null;
    }
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);

    // A host that does not implement the interface leaves listener null, and the confirm and
    // change events are then dropped.
    if (context instanceof FingerprintListener) {
      listener = (FingerprintListener) context;
    }

    this.context = context;
  }

  @Override
  public final void onAuthenticated() {
    // The listener is notified before removal, so the host acts while the fragment is still
    // attached.
    if (listener != null) listener.onFingerprintConfirmed();
    dismiss();
  }

  @Override
  public final void onError() {
    // Only stops the current attempt; the dialog stays open until the user taps the button.
    FingerprintController controller = fingerprintController;
    controller.selfCancelled = true;
    if (controller.cancellationSignal != null) {
      controller.cancellationSignal.cancel();
      controller.cancellationSignal = null;
    }
  }

  @Override
  public final void dismiss() {
    // The controller is null if dismiss runs before onCreateView has built it.
    if (fingerprintController != null) {
      FingerprintController controller = fingerprintController;
      controller.selfCancelled = true;
      if (controller.cancellationSignal != null) {
        controller.cancellationSignal.cancel();
        controller.cancellationSignal = null;
      }
    }
    // Removes the fragment with a transaction instead of the base dismiss. With no fragment
    // manager, meaning the fragment is not attached, nothing is removed.
    if (getFragmentManager() != null) {
      getFragmentManager().beginTransaction().remove(this).commit();
    }
  }

  public interface FingerprintListener {

    void onFingerprintConfirmed();

    void onFingerprintChanged();
  }

  public static final class FingerprintMode {
    public static final int STATE_PROMPT = 1;
    public static final int STATE_ERROR = 2;
    private static final int[] VALUES = new int[]{ STATE_PROMPT, STATE_ERROR };

    public static int[] values() {
      // Returns a copy so callers cannot change the shared array.
      return VALUES.clone();
    }

    protected FingerprintMode() {
    }
  }
}
