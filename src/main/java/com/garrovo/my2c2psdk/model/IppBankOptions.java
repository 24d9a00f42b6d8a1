package com.garrovo.my2c2psdk.model;

/**
 * Installment plans of one bank (Options "ippBankOptions" / "ippLoanBankOptions"). No screen of
 * the SDK reads its fields.
 */
public class IppBankOptions {
}
