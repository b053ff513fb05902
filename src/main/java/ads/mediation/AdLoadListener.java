package ads.mediation;

/**
 * Listener passed to {@link AdLoader2#load}.
 */
public interface AdLoadListener {
}
