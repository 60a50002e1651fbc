/*
 * Single-method listener through which a caller hands back one String result.
 */
package com.velverix.enterprisecontact.callback;

public interface StringCallback
{
    void onStringReceived(String value);
}
