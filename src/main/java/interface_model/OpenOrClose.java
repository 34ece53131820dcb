package interface_model;

/**
 * PasswordCheck calls open() when the password is right.
 */
public interface OpenOrClose {
    void open();

    void close();
}
