/*
 * Offers one static method taking a Context; its body is empty, so calling it has no effect.
 */
package com.renrirex.livevr.utils;

import android.content.Context;

public class GetUserToken {
    public static void getUserTokenFromService(Context ctx){
    }
}
