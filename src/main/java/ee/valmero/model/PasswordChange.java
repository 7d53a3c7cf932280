/*
 * Carries the current password and the new one typed twice.
 */
package ee.valmero.model;

/**
 * Password change request.
 */
public class PasswordChange {
    private String currentPassword;
    /**
     * Nothing here compares newPassword with newPasswordConfirm, so a mismatched pair is stored as
     * it is.
     */
    private String newPassword;
    private String newPasswordConfirm;

    public String getCurrentPassword() {
        return currentPassword;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getNewPasswordConfirm() {
        return newPasswordConfirm;
    }

    public void setNewPasswordConfirm(String newPasswordConfirm) {
        this.newPasswordConfirm = newPasswordConfirm;
    }
}
