package acthost;

/** Marks the object that hosts a page (given to a page through setHost). */
public interface ActivityHost {
}
