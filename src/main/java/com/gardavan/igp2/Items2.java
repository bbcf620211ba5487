/*
 * Field-only holder for one comment, set directly by whoever builds it.
 */
package com.gardavan.igp2;

/** One comment row of CommentsAdapter. */
public class Items2 {
    public String name;
    public String comment;
    public int rating;
}
