package com.garrovo.my2c2psdk.model;

/**
 * A card-number prefix of a bank (Options "bankBinList"). No screen of the SDK reads its fields.
 */
public class BankBin {
}
