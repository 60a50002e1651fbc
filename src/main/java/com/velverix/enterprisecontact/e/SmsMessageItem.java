package com.velverix.enterprisecontact.e;

/**
 * Equality uses only type, number and date, so two items with different ids or bodies but the same
 * sender and timestamp compare equal.
 */
public final class SmsMessageItem {
    private int id;
    private int type;
    private String number;
    private String body;
    private long date;
    public int read;
    public String contactName;

    public SmsMessageItem(int id, int type, String number, String body, long date) {
        this.id = id;
        this.type = type;
        // Strip the country code and dialing prefixes from the number
        if(number.startsWith("+86")) {
            number = number.substring(3);
        } else if(number.startsWith("12520")) {
            number = number.substring(5);
        } else if(number.startsWith("12593")) {
            number = number.substring(5);
        }
        this.number = number;
        this.body = body;
        this.date = date;
    }

    public final String getBody() {
        return body;
    }

    @Override
    public final boolean equals(Object obj) {
        // Anything that is not an SmsMessageItem falls back to identity comparison.
        if(obj instanceof SmsMessageItem) {
            return type == ((SmsMessageItem) obj).type
                    && number.equals(((SmsMessageItem) obj).number)
                    && date == ((SmsMessageItem) obj).date;
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public final String toString() {
        return "MessageItem [id=" + id + ", type=" + type + ", number=" + number + ", body=" + body + ", date=" + date + ", read=" + read + ", name=" + contactName + "]";
    }
}
