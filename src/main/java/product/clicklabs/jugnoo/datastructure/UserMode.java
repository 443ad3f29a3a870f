package product.clicklabs.jugnoo.datastructure;

/**
 * Who uses the home screen.
 */
public enum UserMode {
    PASSENGER
}
