package app.ui2;

public abstract class LayoutIds {
    public static int layoutSlotA = R.layout.layoutSlotA;
    public static int layoutSlotB = R.layout.layoutSlotB;
    public static int layoutSlotC = R.layout.layoutSlotC;
    public static int layoutSlotD = R.layout.layoutSlotD;
    public static int layoutSlotE = R.layout.layoutSlotE;
    /**
     * Must contain every view ItemPickerDialog.onCreate looks up by id.
     */
    public static int pickerLayout = R.layout.itemPicker;
    /**
     * Must contain itemText and itemContainer for ItemAdapter.
     */
    public static int itemLayout = R.layout.pickerItem;
    public static int layoutSlotH = R.layout.layoutSlotH;
}
