/*
 * Asks SocialManager for the VK users whose ids come in the arguments and shows them in a
 * horizontal FriendAdapter list. The fragment registers as a listener in onViewCreated and then
 * sends the request. The answer arrives through onFriendsLoaded, which replaces the list and shows
 * the view only when the list is non-empty. The listener is removed in onDestroyView, so answers
 * stop reaching the fragment once its view is gone.
 */
package com.oblevio.android.oblevio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblevio.android.R;
import com.oblevio.android.adapter.FriendAdapter;
import com.oblevio.android.api.model.json.KGApiError;
import com.oblevio.android.social.AuthInfo;
import com.oblevio.android.social.SocialAdapter;
import com.oblevio.android.social.SocialListener;
import com.oblevio.android.social.SocialManager;
import com.vk.sdk.api.model.VKApiUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The VK users, among the given ids, who liked the item, as the user's VK account sees them. It
 * stays hidden until there is someone to show, so without a VK sign-in it is not seen.
 */
public class LikesFragment extends Fragment implements SocialListener {

    private FriendAdapter adapter;
    private View rootView;

    public static Fragment newInstance(ArrayList<String> vkUserIds) {
        LikesFragment fragment = new LikesFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("vk_ids", vkUserIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_likes, container, false);
        RecyclerView list = rootView.findViewById(R.id.likes_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new FriendAdapter();
        list.setAdapter(adapter);
        // Hidden from the start; only a non-empty answer in onFriendsLoaded makes it visible.
        rootView.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The users come back through onFriendsLoaded.
        SocialManager.getInstance().addSocialListener(this);
        // Called after registering, so an answer delivered while this call is still running
        // reaches onFriendsLoaded.
        SocialManager.getInstance().loadUsers(SocialAdapter.Provider.VKontakte, getArguments().getStringArrayList("vk_ids"));
    }

    @Override
    public void onDestroyView() {
        SocialManager.getInstance().removeSocialListener(this);
        super.onDestroyView();
    }

    @Override
    public void onUserInfoUpdated(SocialAdapter.Provider type, boolean isAuthorized, AuthInfo info) {
    }

    @Override
    public void onFriendsLoaded(SocialAdapter.Provider type, List<VKApiUser> friends, KGApiError error) {
        // The listener hears every provider. Answers for other providers, and failed answers,
        // leave the view as it was.
        if (type != SocialAdapter.Provider.VKontakte || error != null) {
            return;
        }
        // Clears first, so a repeated answer replaces the users instead of adding them twice.
        adapter.clear();
        adapter.addAll(friends);
        adapter.notifyDataSetChanged();
        // An empty answer hides the view again, even if it was shown before.
        rootView.setVisibility(friends.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
