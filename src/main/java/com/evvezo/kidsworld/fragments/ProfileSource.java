package com.evvezo.kidsworld.fragments;

import java.util.ArrayList;

/**
 * Supplies the profiles shown by ProfileGridFragment. It is read when that fragment builds its
 * adapter, once per display mode.
 */
public interface ProfileSource {
    ArrayList getProfiles();
}
