package gson.config.bean.local;

/**
 * A rotation tag of the ad config; AdConfigLoader keys the tags by rotaId.
 */
public class AdzTag {
    private int rotaId;

    public int getRotaId() {
        return rotaId;
    }

    public void setRotaId(int rotaId) {
        this.rotaId = rotaId;
    }
}
