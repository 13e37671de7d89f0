package media;

/** The view a video controller plays into; it hands its surface and its user's actions to the controller. */
public interface VideoHost {
}
