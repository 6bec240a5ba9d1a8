package task;

/**
 * An interface to organize executable blocks.
 */
public interface Executable {
    /**
     * Runs the block and returns its result, which may be any object.
     */
    public Object execute();
}
