/*
 * Drives login for the auth screen, either by email and password or through a social provider, and
 * reports progress, messages and success back to the view. A plain login sends an AuthRequest
 * straight away. A social login first asks SocialManager to sign in; once onUserInfoUpdated
 * reports success, the presenter sends an AuthRequest built from the provider and its auth info.
 * That result reaches this class as a social listener, so registerSocialListener has to run first.
 * The provider and auth-info fields record which route the pending request took, and onError and
 * onSuccess read them to choose messages and tracking.
 */
package com.oblevio.android.oblevio.loaders;

import com.google.api.client.http.HttpResponseException;
import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.api.ApiManager;
import com.oblevio.android.api.ApiSession;
import com.oblevio.android.api.callback.AuthCallback;
import com.oblevio.android.api.model.json.KGApiAuthData;
import com.oblevio.android.api.model.json.KGApiError;
import com.oblevio.android.api.request.AuthRequest;
import com.oblevio.android.oblevio.AuthView;
import com.oblevio.android.oblevio.ObleVioApp;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.social.AuthInfo;
import com.oblevio.android.social.KGSocialIntentService;
import com.oblevio.android.social.SocialAdapter.Provider;
import com.oblevio.android.social.SocialListener;
import com.oblevio.android.social.SocialManager;
import com.vk.sdk.api.model.VKApiUser;

import java.net.SocketTimeoutException;
import java.util.List;

public class AuthPresenter extends AuthCallback implements AuthView.LoginPresenter, SocialListener {

     private final AuthView view;
     private final ApiManager apiClient;

     /**
      * Provider.unknown together with null auth info marks a plain login; onError branches on this
      * pair.
      */
     private Provider socialNetwork = Provider.unknown;
     private AuthInfo socialAuthInfo = null;


     public AuthPresenter(AuthView view) {
          this.view = view;
          this.apiClient = view.getApiManager();
     }

     @Override
     public void login(String email, String password) {
          // Both social fields are reset so that a failure of this request takes the plain-login
          // branch in onError.
          socialNetwork = Provider.unknown;
          socialAuthInfo = null;
          view.setProgressVisible(true);
          apiClient.execute(new AuthRequest(email, password), this);
     }

     @Override
     public void loginWithSocial(Provider provider)  {
          socialNetwork = provider;
          // No API request is sent yet; it follows in onUserInfoUpdated after the provider
          // sign-in, and socialAuthInfo is set only there.
          view.setProgressVisible(true);
          SocialManager.getInstance().login(provider);
     }

     @Override
     protected void onError(com.octo.android.robospice.persistence.exception.SpiceException error) {
          // The failure arrives wrapped in a SpiceException, so its cause is used for the
          // HTTP-status and timeout checks; without a cause the exception itself is used.
          Throwable baseError = ((error.getCause() != null)) ? error.getCause() : error;
          String errorMessage = "";
          if (socialNetwork != Provider.unknown && socialAuthInfo != null) {
               // NoNetworkException is tested on the outer exception, while the timeout is tested
               // on the unwrapped one.
               if (error instanceof com.octo.android.robospice.exception.NoNetworkException ||
                       baseError instanceof SocketTimeoutException) {
                    view.showMessage(R.string.msg_offline);
                    // Returning here skips the debug log, so offline social failures leave no log
                    // line.
                    return;
               } else {
                    if ((baseError instanceof HttpResponseException)
                              && ((HttpResponseException) baseError).getStatusCode() == 409) { //already associated
                         view.showMessage(R.string.msg_auth_fail);
                         errorMessage = String.format("Auth (%s) failed with error: %s", socialNetwork.toString(), "profile already linked ");

                    } else {
                    // Other social failures are passed to the view together with the auth info, so it
                    // can take a different route.
                    view.onSocialAuthFailed(socialNetwork, socialAuthInfo);
                         errorMessage = String.format("Auth (%s) failed with error: %s", socialNetwork.toString(), baseError.getMessage());
                    }
               }
          } else {
               // A plain-login failure ends the API session before the message is shown.
               ApiSession.logout();
               view.showMessage(R.string.msg_auth_fail);
               errorMessage = String.format("Auth failed with error: %s", baseError.getMessage());
          }
          AppLog.debug(errorMessage);

     }

     @Override
     protected void onSuccess(KGApiAuthData result) {
          // A null result does nothing, so neither the social service nor onLoginSuccess runs.
          if (result != null) {
               super.onSuccess(result);
               // A fixed placeholder is logged in place of the token.
               AppLog.log("Auth success with token: %s", "<hidden>");
               //start the social service
               ObleVioApp.getContext().startService(KGSocialIntentService.createIntent(ObleVioApp.getContext()));
               // socialNetwork still holds the route of the finished request, and that picks the
               // tracked label.
               if (socialNetwork == Provider.unknown) {
                    AppLog.trackAction("Auth success with username/password");
               } else {
                    AppLog.trackAction(String.format("Auth success with social: %s", socialNetwork.toString()));
               }
               view.onLoginSuccess();
          }
     }


     @Override
     protected void onFinish() {
          // Hides the progress shown by login, loginWithSocial or onUserInfoUpdated.
          view.setProgressVisible(false);
     }

     @Override
     public void registerSocialListener() {
          // Social sign-in results reach this presenter as a listener, so this should be called
          // before loginWithSocial.
          SocialManager.getInstance().addSocialListener(this);
     }

     @Override
     public void unregisterSocialListener() {
          SocialManager.getInstance().removeSocialListener(this);
     }

     @Override
     public void onUserInfoUpdated(Provider provider, boolean isSuccess, AuthInfo info) {
          if (isSuccess) {
               AppPrefs.getInstance().clearToken();
               AppLog.log("Social token: %s", "<hidden>");
               socialNetwork = provider;
               // Storing both values switches onError to its social branch for the request sent
               // next.
               socialAuthInfo = info;
               apiClient.execute(new AuthRequest(provider, info), this);
          } else {
               // No API request is made on this branch, so progress is hidden here and every
               // provider session is logged out.
               SocialManager.getInstance().logoutAll();
               view.setProgressVisible(false);
               view.showMessage(R.string.msg_social_auth_fail);
          }

     }

     @Override
     public void onFriendsLoaded(Provider provider, List<VKApiUser> friends, KGApiError error) {

     }
}
