/*
 * Single-method callback that receives one string result named success.
 */
package interface_model;

public interface PrivilegeGet {

    void getPriviege(String success);
}
