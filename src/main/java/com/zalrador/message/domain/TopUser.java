package com.zalrador.message.domain;

/**
 * A contact pinned to the top of the chat list (MyApplication keeps them by chat id).
 */
public class TopUser {
}
