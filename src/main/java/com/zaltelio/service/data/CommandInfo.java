/*
 * Holds a command as an integer type plus string arguments. Gson annotations map these to the JSON
 * keys "type" and "args", and the class is parcelable for passing between Android components.
 * Parceling writes the type and then the count-prefixed argument block. The protected constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package com.zaltelio.service.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommandInfo implements Parcelable {

    /**
     * Type codes usable with setType, and key names for entries in the Arguments map.
     */
    public static final transient int TYPE_OPEN_URL        = 1;
    public static final transient int TYPE_SHOW_DIALOG     = 2;
    public static final transient String KEY_COMMAND       = "command";
    public static final transient String KEY_URL           = "url";
    public static final transient String KEY_TITLE         = "title";
    public static final transient String KEY_CONTENT       = "content";
    public static final transient String KEY_IMAGE         = "image";
    public static final transient String KEY_NEGATIVE_TEXT = "negative_text";
    public static final transient String KEY_POSITIVE_TEXT = "positive_text";

    @SerializedName("type")
    @Expose
    private int mType;

    @SerializedName("args")
    @Expose
    private Arguments mArguments;

    /**
     * Starts with an empty map, so a fresh command parcels as a zero count and getArguments
     * returns a usable map until setArguments replaces it.
     */
    public CommandInfo() {
        mArguments = new Arguments();
    }

    /**
     * Must consume fields in the order writeToParcel emits them: the type int first, then the
     * argument pairs.
     */
    protected CommandInfo(Parcel in) {
        mType = in.readInt();
        mArguments = new Arguments(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        if (mArguments != null) {
            mArguments.writeToParcel(dest);
        } else {
            // The reading constructor always expects an argument count
            dest.writeInt(0);
        }
    }

    public static final Creator<CommandInfo> CREATOR = new Creator<CommandInfo>() {
        @Override
        public CommandInfo createFromParcel(Parcel in) {
            return new CommandInfo(in);
        }

        @Override
        public CommandInfo[] newArray(int size) {
            return new CommandInfo[size];
        }
    };

    public Arguments getArguments() {
        return mArguments;
    }

    public int getType() {
        return mType;
    }

    public void setArguments(Arguments arguments) {
        mArguments = arguments;
    }

    public void setType(int type) {
        mType = type;
    }
}
