package com.calmelio.ctm.nio.channels;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 
 * This class is responsible for caching and parsing incoming packets.
 * 
 */
public abstract class AbstractPacketParser implements PacketParser 
{
	/**
	 * Holds bytes that doParse could not yet turn into packets, carried over to the next call.
	 * Null means nothing is carried over.
	 */
	private ByteBuffer cache;

	@Override
	public Packet[] parse(ByteBuffer data) throws IOException 
	{
		Packet[] packets;
		if (null == cache) 
		{
			packets = doParse(data);
			if (null == packets || 0 == packets.length) 
			{
				final int capacity = data.capacity();
				/*
				 * check if data buffer is (nearly) full
				 */
			    final int remaining = capacity - data.limit();
				// Caches once more than half the buffer is used. For example, capacity 8192 and
				// limit 6000 leave 2192 free, which is under 4096.
				if (0 == remaining || remaining < (capacity / 2)) 
				{
					/*
					 * data buffer is nearly full - move unparsed bytes into a
					 * new cache of the same capacity
					 */
					final int pos = data.position();
					cache = ByteBuffer.allocate(capacity);
					cache.put(data);
					// The bytes are marked as taken: data now reads as empty from its old
					// position, so the caller can reuse it.
					data.position(pos);
					data.limit(pos);
				}
			}
		} 
		else 
		{
			/*
			 * have bytes in cache already - append
			 */
			final int dataPosition = data.position();

			/*
			 * check if cache has enough free space - if not, create new
			 * 'cache'
			 */
			if (cache.limit() - cache.position() < data.limit() - dataPosition) 
			{
				// Grows by data's full capacity so the append below always fits. The cache is
				// flipped to read mode only for this copy.
				final ByteBuffer tmp = ByteBuffer.allocate(cache.capacity() + data.capacity());
				cache.flip();
				tmp.put(cache);
				cache = tmp;
			}

			cache.put(data);
			data.position(dataPosition);
			data.limit(dataPosition);
			// Switches the cache to read mode so doParse sees the appended bytes.
			cache.flip();

			/*
			 * parse cache
			 */
			packets = doParse(cache);

			final int cachePosition = cache.position();
			/*
			 * check if any packets were parsed from the cache
			 */
			if (null != packets && packets.length > 0) 
			{
				final int remaining = cache.limit() - cachePosition;
				if (remaining > 0) 
				{
					// The leftover fits back into data, so it is returned there and the cache is
					// dropped.
					if (remaining < data.capacity() - dataPosition) 
					{
						/*
						 * have enough space in data out-buffer, so limit data
						 * and put remaining bytes from cache
						 */
						data.limit(dataPosition + remaining);
						data.put(cache);
						data.position(dataPosition);
						/*
						 * now discard cache
						 */
						cache = null;
					} 
					else if (cachePosition > 0) 
					{
						/*
						 * compact cache
						 */
						cache.compact();
					} 
					else 
					{
						/*
						 * nothing was consumed from cache - prepare for
						 * further read into it
						 */
						cache.position(cache.limit());
						cache.limit(cache.capacity());
					}
				} 
				else 
				{
					/*
					 * if all received data was parsed into packets, discard
					 * cache
					 */
					cache = null;
				}
			} 
			else if (cachePosition > 0) 
			{
				// Moves the unconsumed bytes to the front and leaves the cache in write mode for
				// the next append.
				cache.compact();
			} 
			else 
			{
				// Nothing was consumed, so the cache is reopened for appending after its current
				// bytes.
				cache.position(cache.limit());
				cache.limit(cache.capacity());
			}
		}

		return packets;
	}

	/**
	 * This method should do actual parsing of data and return parsed packets.
	 * @param data		data received from remote party
	 * @return			parsed packets or Null or empty array if complete packet was not received yet.
	 * @throws IOException	if an I/O error occurs during parsing.
	 */
	protected abstract Packet[] doParse(ByteBuffer data) throws IOException;
}
