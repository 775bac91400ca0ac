// Stand-in for Applozic chat's registration reply: the chat service is not run here.
package com.applozic.mobicomkit.api.account.register;

public class RegistrationResponse {
}
