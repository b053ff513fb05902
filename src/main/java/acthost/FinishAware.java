package acthost;

/** Marks a page or activity that decides itself when it finishes (see ActDelegate.setFinishAware). */
public interface FinishAware {
}
