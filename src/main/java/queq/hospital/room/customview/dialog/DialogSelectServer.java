/*
 * Lets the user type a server name and saves the matching server mode in preferences. Pressing
 * Select lowercases the input, compares it with the three known names, stores the mode, reports
 * the stored mode to the dismiss listener and closes the dialog. Close only dismisses.
 */
package queq.hospital.room.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.Objects;

import queq.hospital.room.R;
import queq.hospital.room.helper.PreferencesManager;

public class DialogSelectServer extends Dialog implements View.OnClickListener {

    private Button btSelect;
    private EditText edtServer;
    private ImageView btClose;
    private Context mContext;
    private OnDialogDismissListener mOnDismissListener;
    private PreferencesManager pref;

    public DialogSelectServer(Context context) {
        super(context);
        mContext = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_set_server);
        // A transparent decor lets the layout's own background and shape show without the default
        // dialog frame.
        Objects.requireNonNull(getWindow()).getDecorView().setBackgroundResource(android.R.color.transparent);
        // Back presses and outside taps do not close the dialog, so only the two buttons can
        // dismiss it.
        setCancelable(false);
        pref = new PreferencesManager(mContext);

        btSelect = findViewById(R.id.btSelect);
        edtServer = findViewById(R.id.edtServer);
        btClose = findViewById(R.id.btClose);
        btSelect.setOnClickListener(this);
        btClose.setOnClickListener(this);

        // Wraps each button in a ripple layout with a black, 20 percent alpha ripple and rounded
        // corners.
        MaterialRippleLayout.on(findViewById(R.id.btSelect))
                .rippleOverlay(true)
                .rippleColor(Color.BLACK)
                .rippleAlpha(0.2f)
                .rippleRoundedCorners(10)
                .create();

        MaterialRippleLayout.on(findViewById(R.id.btClose))
                .rippleOverlay(true)
                .rippleColor(Color.BLACK)
                .rippleAlpha(0.2f)
                .rippleRoundedCorners(10)
                .create();
    }

    /**
     * Receives the stored server mode after Select is pressed.
     */
    public interface OnDialogDismissListener {
        void onDismiss(int serverMode);
    }

    @Override
    public void onClick(View v) {

        if (v.equals(btSelect)) {
            // Only letter case is ignored: "Uat" matches mode 1, but " uat" with a space does not
            // and falls to -1.
            String server = edtServer.getText().toString().toLowerCase();
            // server modes: 0 = SIT, 1 = UAT, 2 = PRODUCTION, -1 = unknown
            if (server.equals("SIT".toLowerCase())) {
                pref.setServerMode(0);
            } else if (server.equals("UAT".toLowerCase())) {
                pref.setServerMode(1);
            } else if (server.equals("PRODUCTION".toLowerCase())) {
                pref.setServerMode(2);
            } else {
                // An unknown name still overwrites the saved mode with -1 and shows a not-found
                // toast.
                pref.setServerMode(-1);
                Toast.makeText(mContext,mContext.getString(R.string.text_not_found_command),Toast.LENGTH_LONG).show();
            }
            // The listener must be set before Select is pressed because it is called here without
            // a null check.
            mOnDismissListener.onDismiss(pref.getServerMode());
            dismiss();
        }
        if (v.equals(btClose)) {
            dismiss();
        }
    }

    /**
     * Call this before showing the dialog.
     */
    public void setDialogDismissListener(OnDialogDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

}
