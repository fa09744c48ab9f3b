/*
 * Builds a Retrofit proxy for a service interface on an OkHttp client from HttpClient, optionally
 * trusting a supplied certificate stream, and runs calls made from it. callService checks
 * connectivity, shows a modal loading dialog, enqueues the call, and routes the result either to
 * the CallBack or to an alert. The dialog is created lazily and reused across calls. Two flags
 * shared by all calls decide whether it is shown and whether it may be closed, and dismissing a
 * showing dialog turns showing back on.
 */
package service.library.connection;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import service.library.R;
import service.library.app.DialogCreate;
import service.library.connection.helper.ConnectChecked;
import service.library.connection.listener.CallBack;

/**
 * Create connecting to an external sourse(Web Services, JSON)
 */

public class ConnectService<SERVICE>
{
    /**
     * When false, callService neither shows the loading dialog nor alerts on an unsuccessful
     * response, and reports that response through onError instead.
     */
    private boolean showProgressDialog = true;
    /**
     * When false, dismissProgressDialog does nothing, so a showing dialog stays open until the
     * flag is set back to true.
     */
    private boolean dismissProgressDialog = true;
    private Context context;
    private SERVICE _service;
    private ProgressDialog dialog;

    /**
     * A certificate that fails to load (GeneralSecurityException or IOException) fails the
     * construction with an IllegalStateException, as a null client does with NullPointerException.
     */
    public ConnectService(Context context, String url, InputStream inputStream, Class<SERVICE> clazz)
    {
        this.context = context;

        try
        {
            _service = new Retrofit
                .Builder()
                .baseUrl(url)
                .client(Objects.requireNonNull(HttpClient.getOkHttpClient(inputStream)))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(clazz);
        }
        catch (GeneralSecurityException | IOException e)
        {
            throw new IllegalStateException(e);
        }
    }


    /**
     * Uses the client without a certificate, so construction has no checked exceptions to handle.
     */
    public ConnectService(Context context, String url, Class<SERVICE> clazz)
    {
        this.context = context;

        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(url)
                .client(HttpClient.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        _service = retrofit.create(clazz);
    }

    /**
     * Non-cancelable, so the back key cannot close it, and it closes only through
     * dismissProgressDialog.
     */
    private ConnectService<SERVICE> createProgressDialog()
    {
        if(dialog == null)
        {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.text_dialog_loading));
            dialog.setCancelable(false);
        }

        return this;
    }

    //CALL SERVICE
    public <M> void callService(Call<M> model, final String labelResponse,final CallBack<M> callBack)
    {
        // When offline, no request is made and the callback is never called, only the alert on the
        // else branch.
        if(ConnectChecked.isConnected(context))
        {
            if(isShowProgressDialog()) showProgressDialog();

            model.enqueue(new Callback<M>()
            {
                @Override
                public void onResponse(Call<M> call, Response<M> response)
                {
                    // Successful means a 2xx status, and the body passed on may still be null, for
                    // example on a 204.
                    if(response.isSuccessful())
                    {
                        callBack.onSuccess(call, response.body());
                    }
                    else
                    {
                        // With the progress dialog off no alert is shown, so the caller is told of
                        // the failure instead.
                        if (isShowProgressDialog())
                            showAlert(context.getString(R.string.text_dialog_connect_loss), labelResponse);
                        else
                            callBack.onError(call, new HttpException(response));
                    }

                    // Runs after the callback or alert, so the dialog stays up while onSuccess
                    // executes.
                    dismissProgressDialog();
                }
                @Override
                public void onFailure(Call<M> call, Throwable t)
                {
                    // Network and conversion failures always go to onError, whatever the dialog
                    // flag, and show no alert.
                    callBack.onError(call, t);
                    dismissProgressDialog();
                }
            });
        }
        else
        {
            // labelResponse becomes the button label, because a String argument resolves to the
            // DialogCreate overload without a title.
            showAlert(context.getString(R.string.text_dialog_notconnect), labelResponse);
        }
    }

    private boolean isShowProgressDialog()
    {
        return showProgressDialog;
    }

    public ConnectService<SERVICE> setShowProgressDialog(boolean showProgressDialog)
    {
        this.showProgressDialog = showProgressDialog;
        return this;
    }

    public boolean isDismissProgressDialog()
    {
        return dismissProgressDialog;
    }

    public ConnectService<SERVICE> setDismissProgressDialog(boolean dismissProgressDialog)
    {
        this.dismissProgressDialog = dismissProgressDialog;
        return this;
    }

    /**
     * Returns the proxy whose methods produce the Call objects passed to callService.
     */
    public SERVICE service() {
        return _service;
    }

    //ALERT
    public void showAlert(String message, String buttonLabel)
    {
        // Closes the loading dialog first so it does not stay over the alert, unless dismissing is
        // turned off.
        dismissProgressDialog();
        DialogCreate.Alert(context, message, buttonLabel);
    }

    public void showAlert(String text, DialogInterface.OnClickListener listener)
    {
        dismissProgressDialog();
        DialogCreate.Alert(context, text, listener);
    }

    //DIALOG LOADING
    public void showProgressDialog()
    {
        if(dialog == null)
            createProgressDialog();

        try
        {
            if (!dialog.isShowing())
                dialog.show();
        }
        catch (WindowManager.BadTokenException e)
        {
            e.printStackTrace();
        }
    }

    public void dismissProgressDialog()
    {
        if(this.isDismissProgressDialog())
        {
            if (dialog != null && dialog.isShowing())
            {
                if (dialog != null)
                {
                    dialog.dismiss();
                    // A caller's setShowProgressDialog(false) therefore lasts only until the next
                    // time a showing dialog is dismissed.
                    setShowProgressDialog(true);
                }
            }
        }
    }

    private void gc(){
    }
}
