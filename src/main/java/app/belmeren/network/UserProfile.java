/*
 * Holds one user's profile fields, set once through a constructor and never changed, since every
 * field is private and final.
 */
package app.belmeren.network;

/** Profile sent to profile/save; provider is left out (null) except for email sign-ups. */
public class UserProfile {
    private final String userId;
    private final String firstName;
    private final String lastName;
    private final String gender;
    /**
     * An int, so age is always present in the object; there is no way to leave it unset.
     */
    private final int age;
    private final String city;
    private final String provider;

    public UserProfile(String userId, String firstName, String lastName, String gender, int age, String city, String provider) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.age = age;
        this.city = city;
        this.provider = provider;
    }

    public UserProfile(String userId, String firstName, String lastName, String gender, int age, String city) {
        this(userId, firstName, lastName, gender, age, city, null);
    }
}
