package com.torvania.talkwee.fragments;

import androidx.fragment.app.Fragment;

/** Phone-number step of the login, outside this part of the program. */
public class NumbergettingFragment extends Fragment {
}
