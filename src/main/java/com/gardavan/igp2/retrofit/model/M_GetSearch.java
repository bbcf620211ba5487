/*
 * The body of a package request: Gson fills groups from the JSON array of the same name, and
 * leaves it null if the key is absent.
 */
package com.gardavan.igp2.retrofit.model;

import java.util.ArrayList;

public class M_GetSearch {
    public ArrayList<M_Group> groups;
}
