package world.easysolution.myluggagechecklist;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
