package com.fenlalio.slavesdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Data of a finished transaction as the terminal reported it.
 */
public class TransactionData implements Parcelable
{
	private Date mTransactionDateLocal;
	private String mAuthCode;
	private String mApproval;
	private String mRRN;
	private String mAmount;
	private String mCurrencyIsoCode;
	private String mTerminalID;
	private String mMerchantName;
	private String mMerchantAddressLine1;
	private String mMerchantAddressLine2;
	private String mMerchantID;
	private String mPANMasked;
	private String mEmbossName;
	private String mAID;
	private String mAIDName;
	private String mStan;
	private boolean mSignatureRequired;

	TransactionData()
	{
	}

	private TransactionData(Parcel in)
	{
		long date = in.readLong();
		mTransactionDateLocal = date == -1 ? null : new Date(date);
		mAuthCode = in.readString();
		mApproval = in.readString();
		mRRN = in.readString();
		mAmount = in.readString();
		mCurrencyIsoCode = in.readString();
		mTerminalID = in.readString();
		mMerchantName = in.readString();
		mMerchantAddressLine1 = in.readString();
		mMerchantAddressLine2 = in.readString();
		mMerchantID = in.readString();
		mPANMasked = in.readString();
		mEmbossName = in.readString();
		mAID = in.readString();
		mAIDName = in.readString();
		mStan = in.readString();
		mSignatureRequired = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(mTransactionDateLocal == null ? -1 : mTransactionDateLocal.getTime());
		dest.writeString(mAuthCode);
		dest.writeString(mApproval);
		dest.writeString(mRRN);
		dest.writeString(mAmount);
		dest.writeString(mCurrencyIsoCode);
		dest.writeString(mTerminalID);
		dest.writeString(mMerchantName);
		dest.writeString(mMerchantAddressLine1);
		dest.writeString(mMerchantAddressLine2);
		dest.writeString(mMerchantID);
		dest.writeString(mPANMasked);
		dest.writeString(mEmbossName);
		dest.writeString(mAID);
		dest.writeString(mAIDName);
		dest.writeString(mStan);
		dest.writeInt(mSignatureRequired ? 1 : 0);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Creator<TransactionData> CREATOR = new Creator<TransactionData>()
	{
		@Override
		public TransactionData createFromParcel(Parcel in)
		{
			return new TransactionData(in);
		}

		@Override
		public TransactionData[] newArray(int size)
		{
			return new TransactionData[size];
		}
	};

	public Date getTransactionDateLocal() { return mTransactionDateLocal; }
	void setTransactionDateLocal(Date transactionDateLocal) { mTransactionDateLocal = transactionDateLocal; }

	public String getAuthCode() { return mAuthCode; }
	void setAuthCode(String authCode) { mAuthCode = authCode; }

	public String getApproval() { return mApproval; }
	void setApproval(String approval) { mApproval = approval; }

	public String getRRN() { return mRRN; }
	void setRRN(String RRN) { mRRN = RRN; }

	public String getAmount() { return mAmount; }
	void setAmount(String amount) { mAmount = amount; }

	public String getCurrencyIsoCode() { return mCurrencyIsoCode; }
	void setCurrencyIsoCode(String currencyIsoCode) { mCurrencyIsoCode = currencyIsoCode; }

	public String getTerminalID() { return mTerminalID; }
	void setTerminalID(String terminalID) { mTerminalID = terminalID; }

	public String getMerchantName() { return mMerchantName; }
	void setMerchantName(String merchantName) { mMerchantName = merchantName; }

	public String getMerchantAddressLine1() { return mMerchantAddressLine1; }
	void setMerchantAddressLine1(String merchantAddressLine1) { mMerchantAddressLine1 = merchantAddressLine1; }

	public String getMerchantAddressLine2() { return mMerchantAddressLine2; }
	void setMerchantAddressLine2(String merchantAddressLine2) { mMerchantAddressLine2 = merchantAddressLine2; }

	public String getMerchantID() { return mMerchantID; }
	void setMerchantID(String merchantID) { mMerchantID = merchantID; }

	public String getPANMasked() { return mPANMasked; }
	void setPANMasked(String PANMasked) { mPANMasked = PANMasked; }

	public String getEmbossName() { return mEmbossName; }
	void setEmbossName(String embossName) { mEmbossName = embossName; }

	public String getAID() { return mAID; }
	void setAID(String AID) { mAID = AID; }

	public String getAIDName() { return mAIDName; }
	void setAIDName(String AIDName) { mAIDName = AIDName; }

	public String getStan() { return mStan; }
	void setStan(String stan) { mStan = stan; }

	public boolean isSignatureRequired() { return mSignatureRequired; }
	void setSignatureRequired(boolean signatureRequired) { mSignatureRequired = signatureRequired; }
}
