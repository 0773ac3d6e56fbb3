/*
 * Client-side entry point that only prints a start-up line; it holds no mail state and registers
 * nothing.
 */
package org.belrovel.mail.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class MailClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		System.out.println("Mail client initialized!");
	}
}
