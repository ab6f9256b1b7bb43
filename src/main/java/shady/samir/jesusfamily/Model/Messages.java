/*
 * A plain record of who sent and who received a message. Its no-argument constructor and setters
 * let the database fill it from a snapshot.
 */
package shady.samir.jesusfamily.Model;

public class Messages {
    private String userSender;
    private String userReceiver;

    public Messages() {
    }

    public String getUserSender() {
        return userSender;
    }

    public void setUserSender(String userSender) {
        this.userSender = userSender;
    }

    public String getUserReceiver() {
        return userReceiver;
    }

    public void setUserReceiver(String userReceiver) {
        this.userReceiver = userReceiver;
    }
}
