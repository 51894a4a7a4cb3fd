// Stand-in for androidx.percentlayout's PercentLayoutHelper (the library is not served by the registries here):
// only the per-child percents that the app sets. PercentRelativeLayout applies them when it measures.
package androidx.percentlayout.widget;

public class PercentLayoutHelper {

    public static class PercentLayoutInfo {
        // share of the parent's size, 0..1; below 0 means not set
        public float widthPercent = -1f;
        public float heightPercent = -1f;
    }
}
