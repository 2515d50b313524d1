/*
 * Lets the user sign in to the chat with LinkedIn or Facebook, shows the signed-in profile, and
 * opens the users list or the channels list through the host activity. A SocialNetworkManager
 * fragment, found by tag or built on first use, owns both logins. Once it is ready,
 * onSocialNetworkManagerInitialized checks which network is connected. It then either resets the
 * UI or calls updateUI, which requests the current profile. The profile listener fills in the
 * avatar, the name and the logout label, shows the navigation buttons and registers the user
 * through APNSConnection. A progress dialog covers each request, and showProgress and hideProgress
 * share the progressDialog field.
 */
package re.touchwa.wuwhs.chat.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidsocialnetworks.lib.SocialNetwork;
import com.androidsocialnetworks.lib.SocialNetworkManager;
import com.androidsocialnetworks.lib.SocialPerson;
import com.androidsocialnetworks.lib.listener.OnLoginCompleteListener;
import com.androidsocialnetworks.lib.listener.OnRequestSocialPersonCompleteListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.fragment.TWRFragment;
import re.touchwa.wuwhs.util.APNSConnection;
import re.touchwa.wuwhs.util.Utils;

public class ChatLoginFragment extends TWRFragment implements OnLoginCompleteListener, SocialNetworkManager.OnInitializationCompleteListener, View.OnClickListener {
    /**
     * The SocialNetworkManager is added under this tag, so a later onCreate finds the existing
     * manager instead of building a second one.
     */
    public static final String         SOCIAL_NETWORK_TAG               = "SOCIAL_NETWORK_TAG";
    Context             mContext;
    Utils utils;
    protected SocialNetworkManager mSocialNetworkManager;
    /**
     * Set once the manager is ready. bindView and onResume read it to decide whether the UI can be
     * refreshed straight away.
     */
    protected boolean              mSocialNetworkManagerInitialized = false;
    Button mFacebookButton;
    Button mLinkedInButton;
    CircleImageView imageAvatar;
    TextView textName;
    ProgressDialog progressDialog;
    LinearLayout buttonContainer;
    LinearLayout buttonChannels;
    LinearLayout buttonUsers;
    /**
     * No-op callbacks used while detached, so a button click after onDetach reaches no stale
     * activity.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onUsersSelected() {

        }

        @Override
        public void onChannelsSelected() {

        }
    };
    private Callbacks mCallbacks     = sCallbacks;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context: this fragment is retained and outlives its first
        // activity.
        mContext = getActivity().getApplicationContext();
        this.utils = Utils.getInstance(mContext);
        setRetainInstance(true);
        setImageLoader();
        // A manager already in the fragment manager is treated as initialized. Otherwise one is
        // built for LinkedIn and Facebook, and this fragment waits for its initialization
        // callback.
        mSocialNetworkManager =
                (SocialNetworkManager) getFragmentManager().findFragmentByTag(SOCIAL_NETWORK_TAG);
        if (mSocialNetworkManager == null) {
            mSocialNetworkManager = SocialNetworkManager.Builder.from(getActivity())
                    .linkedIn(
                            getResources().getString(R.string.linkedIn_consumerKey),
                            getResources().getString(R.string.linkedIn_consumerSecret),
                            getResources().getString(R.string.linkedIn_permissions)
                    )
                    .facebook()
                    .build();
            getFragmentManager().beginTransaction().add(mSocialNetworkManager, SOCIAL_NETWORK_TAG).commit();
            mSocialNetworkManager.setOnInitializationCompleteListener(this);
        } else {
            mSocialNetworkManagerInitialized = true;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (inflater.inflate(R.layout.fragment_chat_login, container, false));
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindView must run first, because it fills the view fields that the click listeners below
        // and onSocialNetworkManagerInitialized use.
        bindView(view);
        setImageLoader();
        buttonUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onUsersSelected();
            }
        });
        buttonChannels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onChannelsSelected();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the active callbacks interface to the default sCallbacks.
        mCallbacks = sCallbacks;
    }
    private void bindView(View view) {
        mLinkedInButton = (Button)   view.findViewById(R.id.linkedin_button);
        mFacebookButton = (Button)   view.findViewById(R.id.facebook_button);
        imageAvatar = (CircleImageView) view.findViewById(R.id.imageAvatar);
        textName    = (TextView)        view.findViewById(R.id.textName);
        buttonContainer = (LinearLayout) view.findViewById(R.id.buttonContainer);
        buttonChannels = (LinearLayout) view.findViewById(R.id.buttonChannels);
        buttonUsers = (LinearLayout) view.findViewById(R.id.buttonUsers);
        mLinkedInButton.setOnClickListener(this);
        mFacebookButton.setOnClickListener(this);
        // If the manager was ready before these views existed, the login state is applied here,
        // since the fragment is not waiting on an init callback.
        if(mSocialNetworkManagerInitialized) {
            onSocialNetworkManagerInitialized();
        }
    }
    /**
     * Sets the logged-out state: placeholder avatar, both login buttons visible with their login
     * labels, and the users and channels buttons hidden.
     */
    private void resetUI() {
        imageAvatar.setImageDrawable(getResources().getDrawable(R.drawable.avatar_placeholder));
        textName.setText(getResources().getString(R.string.re_touchwa_twrchatmodule_not_logged_in));
        mLinkedInButton.setText(getResources().getString(R.string.login_with_linkedin));
        mFacebookButton.setText(getResources().getString(R.string.login_with_facebook));
        mLinkedInButton.setVisibility(View.VISIBLE);
        mFacebookButton.setVisibility(View.VISIBLE);
        buttonContainer.setVisibility(View.GONE);
    }
    /**
     * LinkedIn is checked first, so if both networks are connected only the LinkedIn profile is
     * requested. The profile listener closes the dialog opened here.
     */
    private void updateUI(){
        showProgress();
        try {
            if (mSocialNetworkManager.getSocialNetwork(SocialNetwork.LINKEDIN).isConnected()) {
                mSocialNetworkManager.getLinkedInSocialNetwork().requestCurrentPerson(new RequestSocialPersonCompleteListener());
            }
            else if (mSocialNetworkManager.getSocialNetwork(SocialNetwork.FACEBOOK).isConnected()) {
                mSocialNetworkManager.getFacebookSocialNetwork().requestCurrentPerson(new RequestSocialPersonCompleteListener());
            }
            // With no network logged in no profile is requested, so nothing else would close it.
            else hideProgress();
        }catch (Exception e) {
        }
    }
    /**
     * An empty avatar URL keeps the current image. Otherwise Universal Image Loader decodes it at
     * about 140 by 140 pixels using the options field.
     */
    private void updateLinkedinUI(SocialPerson socialPerson) {
        String imageUrl = socialPerson.avatarURL;
        if(!imageUrl.isEmpty()) {
            ImageLoader.getInstance().loadImage(imageUrl, new ImageSize(140, 140), options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    imageAvatar.setImageBitmap(loadedImage);
                }
            });
        }

        mLinkedInButton.setText(getResources().getString(R.string.logout));
        textName.setText(socialPerson.name);
        buttonContainer.setVisibility(View.VISIBLE);
        // Registers the user with the network type string "linkedin". The Facebook path passes
        // "fb".
        apnsRegisterRequest(socialPerson, "linkedin");
    }
    private void updateFacebookUI(SocialPerson socialPerson) {
        // The placeholder is set first, so a failed or slow download never leaves the previous
        // picture showing.
        imageAvatar.setImageResource(R.drawable.avatar_placeholder);
        String imageUrl = socialPerson.avatarURL;
        if(!imageUrl.isEmpty()) {
            imageUrl = imageUrl.replace("http://", "https://");
            Ion.with(getActivity())
                    .load(imageUrl)
                    .withBitmap()
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            if (e != null) {
                                e.printStackTrace();
                            } else {
                                imageAvatar.setImageBitmap(result);
                                imageAvatar.invalidate();
                            }
                        }
                    });
        }
        mFacebookButton.setText(getResources().getString(R.string.logout));
        textName.setText(socialPerson.name);
        buttonContainer.setVisibility(View.VISIBLE);
        apnsRegisterRequest(socialPerson, "fb");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the profile on each resume once the manager is ready. Before that, the init
        // callback does the refresh.
        if(mSocialNetworkManagerInitialized) {
            updateUI();
        }
    }

    @Override
    public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
        hideProgress();
    }

    @Override
    public void onLoginSuccess(int socialNetworkID) {
        // After a login, the same check as at startup runs: it hides the other network's button
        // and requests the new profile.
        onSocialNetworkManagerInitialized();
        hideProgress();
    }
    private void showProgress() {
        // Each call creates a new dialog. It cannot be cancelled by the user and stays open until
        // hideProgress runs.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.sendData));
        progressDialog.show();
        progressDialog.setCancelable(false);
    }
    private void hideProgress() {
        // Does nothing when no dialog is showing, so several paths can call it in turn. Clearing
        // the field lets the next showProgress start fresh.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    @Override
    public void onClick(View v) {
        // Only the two login buttons use this listener, and any other view id throws.
        switch (v.getId()) {
            case R.id.facebook_button:
                onFacebookAction();
                break;
            case R.id.linkedin_button:
                onLinkedInAction();
                break;
            default:
                throw new IllegalArgumentException("Can't find click handler for: " + v);
        }
    }
    protected void onLinkedInAction() {
        // Acts as a toggle. A connected session is logged out and the UI reset at once; otherwise
        // a login starts, and its result comes back through onLoginSuccess or onError.
        if (mSocialNetworkManager.getLinkedInSocialNetwork().isConnected()) {
            mSocialNetworkManager.getLinkedInSocialNetwork().logout();
            resetUI();
        }
        else {
            mSocialNetworkManager.getLinkedInSocialNetwork().requestLogin();
        }
    }
    protected void onFacebookAction() {
        if (mSocialNetworkManager.getFacebookSocialNetwork().isConnected()) {
            mSocialNetworkManager.getFacebookSocialNetwork().logout();
            resetUI();
        }
        else {
            mSocialNetworkManager.getFacebookSocialNetwork().requestLogin();
        }
    }

    @Override
    public void onSocialNetworkManagerInitialized() {
        // Kept for views recreated later (bindView) and for onResume.
        mSocialNetworkManagerInitialized = true;
        // Set when either network reports a session. Each connected network hides the other
        // network's login button.
        boolean connected = false;
        if(mSocialNetworkManager.getLinkedInSocialNetwork().isConnected()) {
            connected = true;
            mFacebookButton.setVisibility(View.GONE);
        }
        if(mSocialNetworkManager.getFacebookSocialNetwork().isConnected()) {
            connected = true;
            mLinkedInButton.setVisibility(View.GONE);
        }
        if (connected){
            updateUI();
        }
        else {
            resetUI();
        }

        // From here on, login results from every initialized network come to this fragment.
        for (SocialNetwork socialNetwork : mSocialNetworkManager.getInitializedSocialNetworks()) {
            socialNetwork.setOnLoginCompleteListener(this);
        }
        // This also closes the dialog that updateUI opened above. The profile request still
        // finishes through its own listener.
        hideProgress();
    }
    protected boolean checkIsLoginned(int socialNetworkID) {
        // True when the network with this id reports an active session.
        return mSocialNetworkManager.getSocialNetwork(socialNetworkID).isConnected();
    }
    public void onRequestCancel() {
        // Cancels the pending requests of every initialized network. It is used after a failed
        // profile request.
        for (SocialNetwork socialNetwork : mSocialNetworkManager.getInitializedSocialNetworks()) {
            socialNetwork.cancelAll();
        }
    }
    public void apnsRegisterRequest(SocialPerson socialPerson, String userType) {
        // Passes the profile, the network type string and "TWRChatUser", which is also the
        // preferences file ChatChannelsFragment reads the user id from.
        APNSConnection apnsConnection = new APNSConnection(mContext, getActivity(), socialPerson, userType, "TWRChatUser");
        apnsConnection.apnsRegisterRequest();

    }
    public interface Callbacks {
        /**
         * Callbacks for when the users or the channels list has been selected.
         */
        void onUsersSelected();
        void onChannelsSelected();
    }
    /**
     * Receives the profile results of the requests started in updateUI, from either network.
     */
    private class RequestSocialPersonCompleteListener implements OnRequestSocialPersonCompleteListener {

        @Override
        public void onRequestSocialPersonSuccess(int socialNetworkID, SocialPerson socialPerson) {
            // The branch follows which network is connected now, not socialNetworkID, and LinkedIn
            // is chosen when both are connected.
            if (checkIsLoginned(SocialNetwork.LINKEDIN)) {
                updateLinkedinUI(socialPerson);
            }
            else if (checkIsLoginned(SocialNetwork.FACEBOOK)) {
                updateFacebookUI(socialPerson);
            }
            hideProgress();
        }

        @Override
        public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
            // On failure the dialog is closed and every pending request on both networks is
            // cancelled.
            hideProgress();
            onRequestCancel();
        }
    }
}
