package com.evvezo.kidsworld.fragments;

import java.util.ArrayList;

/**
 * Supplies the profiles shown by ProfileGridFragment. It is read once, when that fragment first
 * builds its adapter.
 */
public interface ProfileSource {
    ArrayList getProfiles();
}
