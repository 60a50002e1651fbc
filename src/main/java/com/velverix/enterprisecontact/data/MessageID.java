/*
 * Empty class: it declares no fields or methods of its own.
 */
package com.velverix.enterprisecontact.data;

public class MessageID {
}
