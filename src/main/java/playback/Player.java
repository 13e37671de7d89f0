package playback;

/** A video player as its reports see it. */
public interface Player {
    /** The player's state, one of VideoPlayer's STATE_ values. */
    int getState();

    long getDuration();
}
