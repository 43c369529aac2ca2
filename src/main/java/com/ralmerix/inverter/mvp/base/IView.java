/*
 * Contract a view offers its presenter: only the Context it runs in.
 */
package com.ralmerix.inverter.mvp.base;

import android.content.Context;

public interface IView {
    Context getContext();
}
