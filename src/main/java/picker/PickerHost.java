package picker;

/**
 * Marks the picker that owns a FileListAdapter (FilePickerFragment).
 */
public interface PickerHost {
}
