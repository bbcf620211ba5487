/*
 * The body of an update request, holding one numeric stamp that Gson fills from the key
 * last_update, or leaves at 0 when that key is absent.
 */
package com.gardavan.igp2.retrofit.model;

public class M_Update {
    public long last_update;
}
