/*
 * Converts a PCM WAV file (8 or 16 bit, any rate and channel count) into a FLAC file with
 * javaFlacEncoder. The WAV header is read here, since javax.sound is not available on Android.
 */
package com.velvoza.core.message.tts;

import net.sourceforge.javaflacencoder.EncodingConfiguration;
import net.sourceforge.javaflacencoder.FLACEncoder;
import net.sourceforge.javaflacencoder.FLACFileOutputStream;
import net.sourceforge.javaflacencoder.StreamConfiguration;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WavToJFlac {

	// 每次编码的采样数（每声道）
	private static final int CHUNK = 4096;

	public WavToJFlac() {
	}

	public void encode(File wavIn, File flacOut) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(wavIn)));
		FLACFileOutputStream out = null;
		try {
			String riff = readText(in);
			readIntLE(in); // RIFF size
			if (!"RIFF".equals(riff) || !"WAVE".equals(readText(in))) {
				throw new IOException("not a WAV file: " + wavIn);
			}
			int channels = 0, sampleRate = 0, bits = 0;
			long dataSize;
			// 依次读取各块，直到 data 块
			while (true) {
				String id = readText(in);
				long size = readIntLE(in) & 0xffffffffL;
				if ("fmt ".equals(id)) {
					int format = readShortLE(in);
					channels = readShortLE(in);
					sampleRate = readIntLE(in);
					readIntLE(in); // byteRate
					readShortLE(in); // blockAlign
					bits = readShortLE(in);
					if (format != 1) {
						throw new IOException("only PCM WAV is supported, format " + format);
					}
					skip(in, size - 16 + (size & 1));
				} else if ("data".equals(id)) {
					dataSize = size;
					break;
				} else {
					skip(in, size + (size & 1));
				}
			}
			if (channels <= 0 || sampleRate <= 0 || (bits != 8 && bits != 16)) {
				throw new IOException("unsupported WAV: " + channels + " ch, " + sampleRate + " Hz, " + bits + " bit");
			}

			StreamConfiguration sc = new StreamConfiguration();
			sc.setChannelCount(channels);
			sc.setSampleRate(sampleRate);
			sc.setBitsPerSample(bits);
			FLACEncoder encoder = new FLACEncoder();
			encoder.setStreamConfiguration(sc);
			encoder.setEncodingConfiguration(new EncodingConfiguration());
			out = new FLACFileOutputStream(flacOut);
			encoder.setOutputStream(out);
			encoder.openFLACStream();

			int bytesPerSample = bits / 8;
			long frames = dataSize / (bytesPerSample * channels);
			int[] samples = new int[CHUNK * channels];
			int unencoded = 0; // 已加入但还未编码的采样数
			boolean eof = false;
			while (frames > 0 && !eof) {
				int want = (int) Math.min(CHUNK, frames) * channels;
				int n = 0;
				try {
					for (; n < want; n++) {
						// 8 位无符号，16 位有符号小端
						samples[n] = bits == 8 ? in.readUnsignedByte() - 128 : (short) readShortLE(in);
					}
				} catch (EOFException e) {
					eof = true; // 文件比头里写的短
				}
				int count = n / channels;
				if (count > 0) {
					encoder.addSamples(samples, count);
					unencoded += count;
					unencoded -= encoder.encodeSamples(unencoded, false);
				}
				frames -= count;
			}
			encoder.encodeSamples(unencoded, true);
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	private static String readText(DataInputStream in) throws IOException {
		byte[] b = new byte[4];
		in.readFully(b);
		return new String(b, "US-ASCII");
	}

	private static int readIntLE(DataInputStream in) throws IOException {
		int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte();
		int b2 = in.readUnsignedByte(), b3 = in.readUnsignedByte();
		return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
	}

	private static int readShortLE(DataInputStream in) throws IOException {
		return in.readUnsignedByte() | (in.readUnsignedByte() << 8);
	}

	private static void skip(DataInputStream in, long n) throws IOException {
		while (n > 0) {
			int skipped = in.skipBytes((int) Math.min(n, Integer.MAX_VALUE));
			if (skipped <= 0) {
				throw new EOFException();
			}
			n -= skipped;
		}
	}
}
