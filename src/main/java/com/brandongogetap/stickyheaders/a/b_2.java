/*
 * Declares two getters: a list of any element type and a ViewGroup.
 */
package com.brandongogetap.stickyheaders.a;

import android.view.ViewGroup;

import java.util.List;

public interface b_2 {

    List<?> a();

    ViewGroup b();

}
