package app.auth;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * A snackbar: a message with an optional action button, shown at the bottom of the screen.
 */
public class AppSnackbar extends BaseTransientBottomBar {

    protected AppSnackbar(ViewGroup parent, View view) {
        super(parent, view);
    }

    /**
     * Makes a snackbar for the screen that view belongs to. It is shown in the nearest enclosing
     * FrameLayout, the window's content view if it meets none first.
     */
    public static AppSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        View barView = LayoutInflater.from(view.getContext()).inflate(R.layout.main_screen_snackbar, parent, false);
        AppSnackbar snackbar = new AppSnackbar(parent, barView);
        ((TextView) barView.findViewById(R.id.snackbar_text)).setText(text);
        snackbar.setDuration(duration);
        return snackbar;
    }

    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return fallback;
    }

    public AppSnackbar setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public AppSnackbar setActionTextColor(int color) {
        ((Button) getView().findViewById(R.id.snackbar_action)).setTextColor(color);
        return this;
    }

    public AppSnackbar setAction(int textRes, View.OnClickListener listener) {
        return setAction(getView().getContext().getText(textRes), listener);
    }

    /**
     * Shows the action button; a click runs listener and dismisses the snackbar.
     */
    public AppSnackbar setAction(CharSequence text, final View.OnClickListener listener) {
        Button action = (Button) getView().findViewById(R.id.snackbar_action);
        action.setText(text);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                dismiss();
            }
        });
        return this;
    }

    public AppSnackbar addCallback(Callback callback) {
        super.addCallback(callback);
        return this;
    }

    /**
     * Told when the snackbar is shown and when it is dismissed.
     */
    public static class Callback extends BaseTransientBottomBar.BaseCallback {
    }
}
