/*
 * Voucher dialog with a text field and a checkable line, where any edit or toggle calls
 * onInputChanged. Confirming sends the entered text as an HTTP request and then calls onSubmit at
 * once, without waiting for a reply. Subclasses decide what input changes and submission do.
 */
package app.auth;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.fsecure.key.internal.http.CleverBridgeRequest;
import com.fsecure.key.internal.http.CleverBridgeResponse;
import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.pojo.VoucherDescriptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

abstract class VoucherInputDialog extends VoucherDialog {
    protected EditText input;
    protected CheckedTextView checkBox;

    protected VoucherInputDialog(ActivityContext context, VoucherDescriptor descriptor) {
        super(context, descriptor);
    }

    @Override
    protected final void onConfirm() {
        // Only the text field goes into the request; the checkbox state is not sent.
        CleverBridgeRequest request = new CleverBridgeRequest(input.getText().toString(), "", 1);
        // enqueue is asynchronous, so onSubmit below runs before any reply arrives. Neither
        // callback passes the outcome on.
        HttpClient.getCleverBridgeApi().sendUserInfo(request).enqueue(new Callback<CleverBridgeResponse>() {
            @Override
            public final void onResponse(Call<CleverBridgeResponse> call, Response<CleverBridgeResponse> response) {
            }

            @Override
            public final void onFailure(Call<CleverBridgeResponse> call, Throwable th) {
                th.getMessage();
            }
        });
        onSubmit();
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // The layout must contain both views. They are looked up only after the base onCreate has
        // set the content view.
        checkBox = (CheckedTextView) findViewById(R.id.notesVoucher);
        input = (EditText) findViewById(R.id.notesVoucherText);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View param3View) {
                // CheckedTextView does not toggle itself on click, so the state is flipped here
                // before the subclass is notified.
                checkBox.setChecked(!checkBox.isChecked());
                onInputChanged();
            }
        });
        this.input.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence param3CharSequence, int param3Int1, int param3Int2, int param3Int3) {
            }

            @Override
            public final void onTextChanged(CharSequence param3CharSequence, int param3Int1, int param3Int2, int param3Int3) {
            }

            @Override
            public final void afterTextChanged(Editable param3Editable) {
                // This fires after each edit is applied, so onInputChanged sees the current text.
                onInputChanged();
            }
        });
    }

    protected abstract void onSubmit();

    protected abstract void onInputChanged();
}
