/*
 * Maps layout resource ids and root view tags to the generated binding classes for five layouts,
 * and maps binding variable ids to their names. A layout id is first turned into a small internal
 * number through INTERNAL_LAYOUT_ID_LOOKUP, and that number picks the binding class; the root
 * view's tag is then checked against that layout's expected tag. getLayoutId does the reverse,
 * from a tag to a layout id, through InnerLayoutIdLookup. collectDependencies returns the
 * library's own mapper so that its layouts are resolved as well.
 */
package de.dallatia.postcard;

import de.dallatia.postcard.databinding.ActivityEditImageBindingImpl;
import de.dallatia.postcard.databinding.FragmentAboutBindingImpl;
import de.dallatia.postcard.databinding.FragmentAgbBindingImpl;
import de.dallatia.postcard.databinding.FragmentCardStepImageBindingImpl;
import de.dallatia.postcard.databinding.FragmentImprintBindingImpl;

public class DataBinderMapperImpl extends android.databinding.DataBinderMapper {

  private static final int LAYOUT_ACTIVITYEDITIMAGE = 1;

  private static final int LAYOUT_FRAGMENTABOUT = 2;

  private static final int LAYOUT_FRAGMENTAGB = 3;

  private static final int LAYOUT_FRAGMENTCARDSTEPIMAGE = 4;

  private static final int LAYOUT_FRAGMENTIMPRINT = 5;

  /**
   * Keys are layout resource ids and values are the constants above; the constants start at 1
   * because SparseIntArray.get returns 0 for an id that isn't in the table, and getDataBinder
   * reads 0 as a layout this mapper doesn't handle.
   */
  private static final android.util.SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new android.util.SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.dallatia.postcard.R.layout.activity_edit_image, LAYOUT_ACTIVITYEDITIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.dallatia.postcard.R.layout.fragment_about, LAYOUT_FRAGMENTABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.dallatia.postcard.R.layout.fragment_agb, LAYOUT_FRAGMENTAGB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.dallatia.postcard.R.layout.fragment_card_step_image, LAYOUT_FRAGMENTCARDSTEPIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.dallatia.postcard.R.layout.fragment_imprint, LAYOUT_FRAGMENTIMPRINT);
  }

  @Override
  public android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent component, android.view.View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layout that isn't registered here yields 0, so the method skips the switch and returns
    // null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A registered layout whose root view has no tag throws, instead of being treated as an
      // unknown layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYEDITIMAGE: {
          // The tag must be exactly the layout's path with the _0 suffix; a view inflated for
          // activity_edit_image that carries any other tag throws instead of being bound.
          if ("layout/activity_edit_image_0".equals(tag)) {
            return new ActivityEditImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_edit_image is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTABOUT: {
          if ("layout/fragment_about_0".equals(tag)) {
            return new FragmentAboutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_about is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAGB: {
          if ("layout/fragment_agb_0".equals(tag)) {
            return new FragmentAgbBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_agb is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCARDSTEPIMAGE: {
          if ("layout/fragment_card_step_image_0".equals(tag)) {
            return new FragmentCardStepImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_card_step_image is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTIMPRINT: {
          if ("layout/fragment_imprint_0".equals(tag)) {
            return new FragmentImprintBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_imprint is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent component, android.view.View[] views, int layoutId) {
    // For layouts with several root views, a null or empty array returns null; otherwise the
    // method returns null after the tag check, or throws if a registered layout's first view has
    // no tag.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both map to 0, the same no-layout value that the lookup above
    // uses.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id other than 0 or 1, because SparseArray.get yields null for a missing
    // key.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public java.util.List<android.databinding.DataBinderMapper> collectDependencies() {
    java.util.ArrayList<android.databinding.DataBinderMapper> result = new java.util.ArrayList<android.databinding.DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder classes are initialized on first use, so each table is built only when its
   * lookup method is first called.
   */
  private static class InnerBrLookup {
    static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(3);

    static {
      // These indices match the constants in BR: _all is 0 and vm is 1.
      sKeys.put(0, "_all");
      sKeys.put(1, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    static final java.util.HashMap<String, Integer> sKeys = new java.util.HashMap<String, Integer>(5);

    static {
      // Keys are the same tag strings that getDataBinder compares against.
      sKeys.put("layout/activity_edit_image_0", de.dallatia.postcard.R.layout.activity_edit_image);
      sKeys.put("layout/fragment_about_0", de.dallatia.postcard.R.layout.fragment_about);
      sKeys.put("layout/fragment_agb_0", de.dallatia.postcard.R.layout.fragment_agb);
      sKeys.put("layout/fragment_card_step_image_0", de.dallatia.postcard.R.layout.fragment_card_step_image);
      sKeys.put("layout/fragment_imprint_0", de.dallatia.postcard.R.layout.fragment_imprint);
    }
  }
}
