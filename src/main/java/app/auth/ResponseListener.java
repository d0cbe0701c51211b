/*
 * Callback that receives a response together with its result.
 */
package app.auth;

public interface ResponseListener extends ResponseBase {
   void onResponse(Response response, Results.Result result);
}
