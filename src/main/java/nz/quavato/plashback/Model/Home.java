package nz.quavato.plashback.Model;

/**
 * Element type of the unused home lists in the list screens.
 */
public class Home {
}
