/*
 * Static one-line helpers for building strings, logging, looking up views, reading a binder from a
 * Parcel and fetching protobuf descriptors. They keep no state between calls.
 */
package app.util.common;

import android.net.Uri;
import android.os.Parcel;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sellara.runningdiary.ui.views.DashboardView;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.protobuf.DescriptorProtos;

import kotlin.jvm.internal.Intrinsics;

public class Utils {
    /**
     * Returns (from - to) * segment + range. For example, 3, 1, 0.5 and 10 give 11.
     */
    public static float lerpFloat(float from, float to, float segment, float range) {
        return (from - to) * segment + range;
    }

    /**
     * Returns (pos * preload + count) * size, wrapping on int overflow. For example, 2, 3, 1 and 4
     * give 28.
     */
    public static int computeOffset(int pos, int preload, int count, int size) {
        return (pos * preload + count) * size;
    }

    /**
     * Java string concatenation writes a null uri or name as the text null.
     */
    public static String concatWithUri(String name, Uri uri) {
        return name + uri;
    }

    public static String concatWithFragment(String name, Fragment fragment, String name2) {
        return name + fragment + name2;
    }

    public static String concatTwo(String first, String second) {
        StringBuilder sb = new StringBuilder();
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }

    public static String appendTwoAndGet(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * Returns the builder so callers can keep appending, as TrialDialogTask does with the day
     * count.
     */
    public static StringBuilder startBuilder(String value) {
        StringBuilder builder = new StringBuilder();
        builder.append(value);
        return builder;
    }

    public static StringBuilder appendWithInt(String first, int second, String third) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder;
    }

    public static StringBuilder builderOf(String value, String suffix) {
        StringBuilder builder = new StringBuilder();
        builder.append(value);
        builder.append(suffix);
        return builder;
    }

    /**
     * The third argument becomes the log tag, and the first two are joined as the message. For
     * example, n=, 5 and T logs n=5 under tag T.
     */
    public static void logWithPrefix(String tag, int value, String message) {
        Log.d(message, tag + value);
    }

    /**
     * The search starts at the root view, so it finds ids anywhere in the window's hierarchy and
     * not only inside the dashboard. A missing id throws, and tag names the expression in the
     * error message.
     */
    public static View findViewAndTag(DashboardView view, int rvId, String tag) {
        View rv = view.getRootView().findViewById(rvId);
        Intrinsics.checkNotNullExpressionValue(rv, tag);
        return rv;
    }

    /**
     * The parcel is recycled after reading, so the caller must not touch it afterwards.
     */
    public static IObjectWrapper readBinderWrapper(Parcel parcel) {
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    public static Object getMessageTypeDescriptor(int index) {
        // An index outside the list of message types throws IndexOutOfBoundsException.
        return DescriptorProtos.getDescriptor().getMessageTypes().get(index);
    }

    /**
     * capacity only sizes the first buffer. Longer text still fits, because the builder grows as
     * needed.
     */
    public static String newSizedBuilder(int capacity, String first, int second) {
        return new StringBuilder(capacity).append(first).append(second).toString();
    }

    public static String concatInt(String text, int value) {
        return text + value;
    }

    public static String concatIntBetween(String first, int middle, String last) {
        return first + middle + last;
    }

    public static String concatLongBetween(String first, long middle, String last) {
        return first + middle + last;
    }
}
