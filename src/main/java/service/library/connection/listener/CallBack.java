/*
 * Both methods also receive the Retrofit Call, so an implementation can check whether it was
 * canceled or clone it to retry.
 */
package service.library.connection.listener;

import retrofit2.Call;

/**
 * Result of ConnectService.callService: onSuccess gets the body of a successful response (which
 * may be null), onError gets the failure of the request.
 */
public interface CallBack<M>
{
    void onSuccess(Call<M> call, M response);

    void onError(Call<M> call, Throwable t);
}
