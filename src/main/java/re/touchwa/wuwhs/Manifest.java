/*
 * Holds the custom permission names of the re.touchwa.wuwhs package as string constants, grouped
 * in a nested permission class.
 */
package re.touchwa.wuwhs;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="re.touchwa.wuwhs.permission.C2D_MESSAGE";
        public static final java.lang.String MAPS_RECEIVE="re.touchwa.wuwhs.permission.MAPS_RECEIVE";
    }
}
