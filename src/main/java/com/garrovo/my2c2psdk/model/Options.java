/*
 * Holds the payment options that Gson fills from a JSON response, mapping each JSON key named in
 * @SerializedName onto a private field with a different Java name, such as dsAgentBank into the
 * agent bank list. Once filled, the object is read-only: it has getters but no setters, and each
 * boolean flag tells whether one payment channel or card brand is enabled. Lists absent from the
 * JSON stay null and absent flags stay false, so callers should null-check the lists. The two
 * installment bank lists are private and are reached only through getIppBankOptions, which picks
 * one by installment type.
 */
package com.garrovo.my2c2psdk.model;

import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Options
{
	/**
	 * Which tab opens first; 0 when the key is missing, since Gson leaves absent primitives at
	 * their default.
	 */
	@SerializedName ("activeTab")
	private int mActivetab;

	/**
	 * The JSON keys use ds and dt prefixes that differ from the field names, so a renamed JSON key
	 * needs only a changed annotation, not a renamed field.
	 */
	@SerializedName ("dsAgentBank")
	private ArrayList<Bank> mAgentBankList;

	@SerializedName ("dtAgentKiosk")
	private ArrayList<AgentKiosk> mAgentKioskList;

	@SerializedName ("dtAgent123")
	private ArrayList<Agent> mAgentList;

	@SerializedName ("allow123KioskPayment")
	private boolean mAllow123KioskPayment;

	@SerializedName ("allow123Payment")
	private boolean mAllow123Payment;

	@SerializedName ("allowAlipay")
	private boolean mAllowAlipay;

	@SerializedName ("allowBankChannelPayment")
	private boolean mAllowBankChannelPayment;

	@SerializedName ("allowBoost")
	private boolean mAllowBoost;

	@SerializedName ("allowCCPayment")
	private boolean mAllowCCPayment;

	@SerializedName ("allowCardSafe")
	private boolean mAllowCardSafe;

	@SerializedName ("allowGCash")
	private boolean mAllowGCash;

	@SerializedName ("allowGrabPay")
	private boolean mAllowGrabPay;

	@SerializedName ("allowIPP")
	private boolean mAllowIPP;

	@SerializedName ("allowIPPLoanCard")
	private boolean mAllowIPPLoanCard;

	@SerializedName ("allowKBZ")
	private boolean mAllowKBZ;

	@SerializedName ("allowKCP")
	private boolean mAllowKCP;

	@SerializedName ("allowMomo")
	private boolean mAllowMoMo;

	@SerializedName ("allowMPU")
	private boolean mAllowMPU;

	@SerializedName ("allowMasterPass")
	private boolean mAllowMasterPass;

	@SerializedName ("allowOKDollar")
	private boolean mAllowOKDollar;

	@SerializedName ("allowOthers")
	private boolean mAllowOthers;

	@SerializedName ("allowSamsungPay")
	private boolean mAllowSamsungPay;

	@SerializedName ("allowTouchNGo")
	private boolean mAllowTouchNGo;

	@SerializedName ("allowTrueMoney")
	private boolean mAllowTrueMoney;

	@SerializedName ("allowUPOP")
	private boolean mAllowUPOP;

	@SerializedName ("allowWavePay")
	private boolean mAllowWavePay;

	/**
	 * Card type names as plain strings, separate from the per-brand cc flags below; nothing in
	 * this class keeps the two in step.
	 */
	@SerializedName ("allowedCardTypeList")
	private ArrayList<String> mAllowedCardTypeList;

	@SerializedName ("bankBinList")
	private ArrayList<BankBin> mBankBinList;

	@SerializedName ("ccAMEX")
	private boolean mCCAMEX;

	@SerializedName ("ccDiners")
	private boolean mCCDiners;

	@SerializedName ("ccJCB")
	private boolean mCCJCB;

	@SerializedName ("ccMaster")
	private boolean mCCMaster;

	@SerializedName ("ccUnionPay")
	private boolean mCCUnionPay;

	@SerializedName ("ccVisa")
	private boolean mCCVisa;

	/**
	 * Regular and loan-card installment lists share one element type and are private getters'
	 * targets, chosen by installment type.
	 */
	@SerializedName ("ippBankOptions")
	private ArrayList<IppBankOptions> mIppBankOptions;

	@SerializedName ("ippLoanBankOptions")
	private ArrayList<IppBankOptions> mIppLoanBankOptions;

	@SerializedName ("upiCardLock")
	private boolean mUPICardLock;

	/**
	 * Private so outside code cannot bypass the installment-type selection in getIppBankOptions.
	 */
	private  ArrayList<IppBankOptions> getIppLoanBankOptions()
	{
		return mIppLoanBankOptions;
	}

	public  int getActivetab()
	{
		return mActivetab;
	}

	/**
	 * Returns the deserialized list itself rather than a copy, so a caller's changes are seen by
	 * every later reader of this Options.
	 */
	public  ArrayList<Bank> getAgentBankList()
	{
		return mAgentBankList;
	}

	public  ArrayList<AgentKiosk> getAgentKioskList()
	{
		return mAgentKioskList;
	}

	public  ArrayList<Agent> getAgentList()
	{
		return mAgentList;
	}

	public  ArrayList<String> getAllowedCardTypeList()
	{
		return mAllowedCardTypeList;
	}

	public  ArrayList<BankBin> getBankBinList()
	{
		return mBankBinList;
	}

	/**
	 * Returns the loan-card bank list only for LOAN_CARD; a null type or any other type gets the
	 * regular installment list. Either result may be null if its JSON key was absent.
	 */
	public  ArrayList<IppBankOptions> getIppBankOptions(My2c2pSDK.InstallmentType installmentType) {

		// The null check must come first, since calling equals on a null reference would throw.
		if(installmentType!=null && installmentType.equals(My2c2pSDK.InstallmentType.LOAN_CARD)) {
			return getIppLoanBankOptions();
		} else {
			return getIppBankOptions();
		}
	}

	public  boolean isAllow123KioskPayment()
	{
		return mAllow123KioskPayment;
	}

	public  boolean isAllow123Payment()
	{
		return mAllow123Payment;
	}

	public  boolean isAllowAlipay()
	{
		return mAllowAlipay;
	}

	public  boolean isAllowBankChannelPayment()
	{
		return mAllowBankChannelPayment;
	}

	public  boolean isAllowBoost()
	{
		return mAllowBoost;
	}

	public  boolean isAllowCCPayment()
	{
		return mAllowCCPayment;
	}

	public  boolean isAllowCardSafe()
	{
		return mAllowCardSafe;
	}

	public  boolean isAllowGCash()
	{
		return mAllowGCash;
	}

	public  boolean isAllowGrabPay()
	{
		return mAllowGrabPay;
	}

	public  boolean isAllowIPP()
	{
		return mAllowIPP;
	}

	public  boolean isAllowIPPLoanCard()
	{
		return mAllowIPPLoanCard;
	}

	public  boolean isAllowKBZ()
	{
		return mAllowKBZ;
	}

	public  boolean isAllowKCP()
	{
		return mAllowKCP;
	}

	public  boolean isAllowMPU()
	{
		return mAllowMPU;
	}

	public  boolean isAllowMasterPass()
	{
		return mAllowMasterPass;
	}

	public  boolean isAllowMoMo()
	{
		return mAllowMoMo;
	}

	public  boolean isAllowOKDollar()
	{
		return mAllowOKDollar;
	}

	public  boolean isAllowOthers()
	{
		return mAllowOthers;
	}

	public  boolean isAllowSamsungPay()
	{
		return mAllowSamsungPay;
	}

	public  boolean isAllowTouchNGo()
	{
		return mAllowTouchNGo;
	}

	public  boolean isAllowTrueMoney()
	{
		return mAllowTrueMoney;
	}

	public  boolean isAllowUPOP()
	{
		return mAllowUPOP;
	}

	public  boolean isAllowWavePay()
	{
		return mAllowWavePay;
	}

	public  boolean isCCAMEX()
	{
		return mCCAMEX;
	}

	public  boolean isCCDiners()
	{
		return mCCDiners;
	}

	public  boolean isCCJCB()
	{
		return mCCJCB;
	}

	public  boolean isCCMaster()
	{
		return mCCMaster;
	}

	public  boolean isCCUnionPay()
	{
		return mCCUnionPay;
	}

	public  boolean isCCVisa()
	{
		return mCCVisa;
	}

	public  boolean isUPICardLock()
	{
		return mUPICardLock;
	}

	/**
	 * Plain getter for the regular installment list, reached only through getIppBankOptions.
	 */
	private  ArrayList<IppBankOptions> getIppBankOptions()
	{
		return mIppBankOptions;
	}
}
