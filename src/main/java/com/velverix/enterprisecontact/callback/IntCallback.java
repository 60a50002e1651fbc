/*
 * Single-method listener through which a caller hands back one int result.
 */
package com.velverix.enterprisecontact.callback;

public interface IntCallback
{
    void onIntReceived(int value);
}
