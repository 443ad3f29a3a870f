package product.clicklabs.jugnoo.datastructure;

/**
 * Why a location or server dialog is shown.
 */
public enum DialogErrorType {
    CONNECTION_LOST,
    SERVER_ERROR
}
