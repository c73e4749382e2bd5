package com.dalsato.mobilelogistics.highlevelmanagers.entities;

/**
 * Gson mapping of the customer of a load; the app reads none of its fields.
 */
public final class Customer {
}
