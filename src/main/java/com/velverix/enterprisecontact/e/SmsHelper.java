package com.velverix.enterprisecontact.e;

/**
 * Holds no members.
 */
public final class SmsHelper {
}
