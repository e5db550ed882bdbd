package com.torvania.talkwee.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Profile-details step of the login, outside this part of the program; it keeps what it is given as arguments. */
public class UserinfomationFragment extends Fragment {

    public static UserinfomationFragment newInstance(String firstname, String lastname, String imgurl, String email) {
        UserinfomationFragment fragment = new UserinfomationFragment();
        Bundle args = new Bundle();
        args.putString("firstname", firstname);
        args.putString("lastname", lastname);
        args.putString("imgurl", imgurl);
        args.putString("email", email);
        fragment.setArguments(args);
        return fragment;
    }
}
