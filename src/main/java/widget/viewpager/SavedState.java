package widget.viewpager;

import android.os.Parcel;
import android.os.Parcelable;

import state.CreatorFactory;
import state.SavedStateBase;

/**
 * Saves the current item position and the adapter's own state across recreation.
 */
public final class SavedState extends SavedStateBase {

   public static final Parcelable.Creator<SavedState> CREATOR = new CreatorFactory(1);
   public int position;
   public Parcelable adapterState;


   public SavedState(Parcelable superState) {
      super(superState);
   }


   public SavedState(Parcel source, ClassLoader loader) {
      super(source, loader);
      ClassLoader classLoader = loader;
      // A null loader falls back to this class's loader so the nested adapter state can still be
      // read.
      if(loader == null) {
         classLoader = SavedState.class.getClassLoader();
      }

      // Read order must match the writes below: position first, then the adapter state.
      this.position = source.readInt();
      this.adapterState = source.readParcelable(classLoader);
   }

   @Override
   public final void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(this.position);
      dest.writeParcelable(this.adapterState, flags);
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("FragmentPager.SavedState{");
      builder.append(Integer.toHexString(System.identityHashCode(this)));
      builder.append(" position=");
      builder.append(this.position);
      builder.append("}");
      return builder.toString();
   }
}
