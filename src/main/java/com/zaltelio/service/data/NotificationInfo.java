/*
 * Describes a notification as string arguments carrying its title, content, id, icon and image,
 * plus optional open and delete commands. Gson annotations map these to JSON keys, and the class
 * is parcelable. Parceling writes the delete command, then the open command, then the argument
 * block, and the reading constructor consumes them in that order. Getters look values up by the
 * KEY_ constants. Title and content fall back to fixed placeholder text, id falls back to 0, and
 * icon and image yield null when absent.
 */
package com.zaltelio.service.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationInfo implements Parcelable {

    public static final String KEY_CONTENT = "content";
    public static final String KEY_ID      = "id";
    public static final String KEY_TITLE   = "title";
    public static final String KEY_ICON    = "icon";
    public static final String KEY_IMAGE   = "image";

    @Expose
    @SerializedName("open_command")
    private CommandInfo mOpenCommand;

    @Expose
    @SerializedName("delete_command")
    private CommandInfo mDeleteCommand;

    @Expose
    @SerializedName("args")
    private Arguments mArguments;

    /**
     * Placeholders that getTitle and getContent return when either the map or the entry is
     * missing.
     */
    private static final String NO_CONTENT = "No content found";
    private static final String NO_TITLE   = "No title found";

    public NotificationInfo() {}

    /**
     * Each command is read as a possibly null parcelable, using CommandInfo's class loader so its
     * CREATOR can be located.
     */
    protected NotificationInfo(Parcel in) {
        mDeleteCommand = in.readParcelable(CommandInfo.class.getClassLoader());
        mOpenCommand = in.readParcelable(CommandInfo.class.getClassLoader());
        mArguments = new Arguments(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mDeleteCommand, flags);
        dest.writeParcelable(mOpenCommand, flags);
        if (mArguments != null) {
            mArguments.writeToParcel(dest);
        } else {
            // The reading constructor always expects an argument count
            dest.writeInt(0);
        }
    }

    public static final Creator<NotificationInfo> CREATOR = new Creator<NotificationInfo>() {
        @Override
        public NotificationInfo createFromParcel(Parcel in) {
            return new NotificationInfo(in);
        }

        @Override
        public NotificationInfo[] newArray(int size) {
            return new NotificationInfo[size];
        }
    };

    /**
     * May return null, because unlike CommandInfo the no-argument constructor leaves the map
     * unset.
     */
    public Arguments getArguments() {
        return mArguments;
    }

    public String getContent() {
        if (mArguments != null) {
            final String content = mArguments.get(KEY_CONTENT);
            return content != null ? content : NO_CONTENT;
        }
        return NO_CONTENT;
    }

    public CommandInfo getDeleteCommand() {
        return mDeleteCommand;
    }

    public String getIcon() {
        if (mArguments != null) {
            return mArguments.get(KEY_ICON);
        }
        return null;
    }

    /**
     * A missing entry makes parseInt(null) throw NumberFormatException, and text such as "abc"
     * does the same, so both give 0. For example, "42" gives 42, which means 0 also stands for no
     * usable id.
     */
    public int getId() {
        if (mArguments != null) {
            try {
                return Integer.parseInt(mArguments.get(KEY_ID));
            } catch (NumberFormatException e) {
                // Do nothing
            }
        }
        return 0;
    }

    public String getImage() {
        if (mArguments != null) {
            return mArguments.get(KEY_IMAGE);
        }
        return null;
    }

    public CommandInfo getOpenCommand() {
        return mOpenCommand;
    }

    public String getTitle() {
        if (mArguments != null) {
            final String title = mArguments.get(KEY_TITLE);
            return title != null ? title : NO_TITLE;
        }
        return NO_TITLE;
    }

    public void setArguments(Arguments arguments) {
        mArguments = arguments;
    }

    public void setDeleteCommand(CommandInfo command) {
        mDeleteCommand = command;
    }

    public void setOpenCommand(CommandInfo command) {
        mOpenCommand = command;
    }
}
