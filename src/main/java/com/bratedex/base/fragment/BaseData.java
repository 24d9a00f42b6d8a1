/*
 * Parcelable wrapper that carries a String-keyed map through bundles, both for EventManager events
 * and for fragment arguments.
 */
package com.bratedex.base.fragment;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class BaseData implements Parcelable {

    protected HashMap<String, Object> mData;
    public BaseData(HashMap<String, Object> data) {
        mData = data;
    }

    /**
     * Read errors are printed and swallowed, leaving mData null, so getData can then return null.
     */
    protected BaseData(Parcel in) {
        try {
            mData = (HashMap<String, Object>) in.readHashMap(HashMap.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final Creator<BaseData> CREATOR = new Creator<BaseData>() {
        @Override
        public BaseData createFromParcel(Parcel in) {
            return new BaseData(in);
        }

        @Override
        public BaseData[] newArray(int size) {
            return new BaseData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null map writes nothing and write errors are ignored; values must be types that
     * Parcel.writeMap accepts.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        try {
            if (mData == null) {
                return;
            }
            dest.writeMap(mData);
        } catch (Exception e) {

        }
    }

    public HashMap<String, Object> getData() {
        return mData;
    }
}
